/*
 * Pairs a timeaxis string with rows JSON that fastjson parses into a list of Work objects.
 */
package com.vellaza.db.service.bean.game;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.List;

public class Timeaxis implements Serializable {

	private String timeaxis;
	
	private String rows;
	
	private List<Work> works;

	public String getTimeaxis() {
		return timeaxis;
	}


	public void setTimeaxis(String timeaxis) {
		this.timeaxis = timeaxis;
	}


	/**
	 * Reparses rows on every call. A list passed to setWorks is therefore replaced the next time
	 * getRows or setRows runs, and setWorks never updates rows.
	 */
	public String getRows() {
		works = JSONArray.parseArray(rows, Work.class);
		return rows;
	}


	public void setRows(String rows) {
		works = JSONArray.parseArray(rows, Work.class);
		this.rows = rows;
	}


	public List<Work> getWorks() {
		return works;
	}


	public void setWorks(List<Work> works) {
		this.works = works;
	}
}
