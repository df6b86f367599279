/*
 * One title inside a section, with ID, name and link plus its own lists of exams, references and
 * resources. The ID can be set but not read here.
 */
package com.vellaza.db.service.xml.model;

import java.util.List;

/**
 * 小节中的标题
 */
public class Title {

	private String id;

	private String name;

	private String href;

	private List<ExamModel> examList;

	private List<Reference> referenceList;

	private List<Resource> resourceList;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * Lists are returned as stored, not copied, and stay null until their setters are called.
	 */
	public List<ExamModel> getExamList() {
		return examList;
	}

	public void setExamList(List<ExamModel> examList) {
		this.examList = examList;
	}

	public List<Reference> getReferenceList() {
		return referenceList;
	}

	public void setReferenceList(List<Reference> referenceList) {
		this.referenceList = referenceList;
	}

	public List<Resource> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<Resource> resourceList) {
		this.resourceList = resourceList;
	}
}
