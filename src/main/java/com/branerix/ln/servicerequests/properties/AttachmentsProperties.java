/*
 * Holds attachment state shared across screens in one eagerly created instance: the working
 * attachment list, a separate view-only list, a stored count and two flags. Getters return the
 * stored objects themselves and setters replace them, so callers share and change the same lists.
 */
package com.branerix.ln.servicerequests.properties;

import com.branerix.ln.servicerequests.datamodels.Attachment;

import java.util.ArrayList;

public class AttachmentsProperties {
	
	private static final AttachmentsProperties INSTANCE = new AttachmentsProperties();
	private ArrayList<Attachment> m_attachmentsList = new ArrayList<>();
	private ArrayList<Attachment> m_listforViewOnly = new ArrayList<>();
	/**
	 * Kept apart from the list size; nothing here updates it when the list changes, so callers
	 * must set it themselves.
	 */
	private Integer m_attachmentsCount = 0;
	private boolean isAttach, isPreviewAttached=false;

	public static AttachmentsProperties getINSTANCE() {
		return INSTANCE;
	}

	public void setListforViewOnly(ArrayList<Attachment> m_listforViewOnly) {
		this.m_listforViewOnly = m_listforViewOnly;
	}

	public ArrayList<Attachment> getAttachmentsList() {
		return m_attachmentsList;
	}

	public void setAttachmentsList(ArrayList<Attachment> attachmentsList) {
		this.m_attachmentsList = attachmentsList;
	}

	public boolean isAttach() {
		return isAttach;
	}

	public void setAttach(boolean isAttach) {
		this.isAttach = isAttach;
	}

	public Integer getAttachmentsCount() {
		return m_attachmentsCount;
	}

	public void setAttachmentsCount(Integer attachmentsCount) {
		this.m_attachmentsCount = attachmentsCount;
	}

    public boolean isPreviewAttached() {
        return isPreviewAttached;
    }

    public void setPreviewAttached(boolean flag) {
		this.isPreviewAttached = flag;
	}
}
