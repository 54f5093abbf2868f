/*
 * Holds one study-status record on top of DBObjectBean. Both study_status and studymodified_time
 * are primitives, so an unset record reads 0 for each rather than null.
 */
package com.minetia.dictionary.model;

public class SubcategoryWordStudystatusMappingBean extends DBObjectBean {

	private String sync_id;
	private int study_status;
	private long studymodified_time;

	public String getSync_id() {
		return sync_id;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	public int getStudy_status() {
		return study_status;
	}

	public void setStudy_status(int study_status) {
		this.study_status = study_status;
	}

	public long getStudymodified_time() {
		return studymodified_time;
	}

	public void setStudymodified_time(long studymodified_time) {
		this.studymodified_time = studymodified_time;
	}

}
