package com.fenvatro.bean;

import java.util.ArrayList;

/**
 * Holds data handed from one screen to the next: the pick-up areas of the goods being ordered,
 * set by the order screen and read by the add-address screen.
 */
public class ResourcePool {
	private static final ResourcePool instance = new ResourcePool();
	private ArrayList<GoodsDetailsBean.areaInfo> areainfos;

	public static ResourcePool getInstance() {
		return instance;
	}

	public ArrayList<GoodsDetailsBean.areaInfo> getAreainfos() {
		return areainfos;
	}

	public void setAreainfos(ArrayList<GoodsDetailsBean.areaInfo> areainfos) {
		this.areainfos = areainfos;
	}
}
