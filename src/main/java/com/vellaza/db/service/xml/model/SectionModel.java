/*
 * One section of a chapter in the contents model. It holds ID, name, thumbnail, address, version,
 * weight and required valid study time as strings, plus lists of titles, references, resources and
 * exams. Titles carry their own exam, reference and resource lists, so such items may sit directly
 * here or under a title. Each field has a plain getter and setter.
 */
package com.vellaza.db.service.xml.model;

import java.util.List;

/**
 * 目录文件中的小节
 */
public class SectionModel {

	private String id;

	private String name;

	private String thumbnail;

	private String url;

	private String version;

	/** 权重 */
	private String weight;

	/** 学完所需的有效学习时间 */
	private String validTime;

	private List<Title> titles;

	private List<Reference> references;

	private List<Resource> resources;

	private List<ExamModel> exams;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Weight and valid time come back as raw strings, null until set, so any arithmetic on them
	 * needs parsing by the caller.
	 */
	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public List<Title> getTitles() {
		return titles;
	}

	public void setTitles(List<Title> titles) {
		this.titles = titles;
	}

	public List<Reference> getReferences() {
		return references;
	}

	public void setReferences(List<Reference> references) {
		this.references = references;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}

	public List<ExamModel> getExams() {
		return exams;
	}

	public void setExams(List<ExamModel> exams) {
		this.exams = exams;
	}
}
