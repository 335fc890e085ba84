/*
 * Models a send job: its ids, timestamps, status, retry and sent-file counters, the recipient, and
 * the documents it carries. The status field holds one of the int codes declared below. The
 * document, document list and recipient start as new empty objects. The user, history title and
 * delete-button flag are private and reached only through their getters and setters.
 */
package com.cymelia.courier.model.xerox;

import com.prilero.androidshared.db.MMIDomainEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Job implements MMIDomainEntity<Object>{

	//~ Static fields/initializers ---------------------------------------------

	public static final String JOB_ID = "job_id";
	public static final String STATUS = "job_status";
	/**
	 * Status codes for the status field; the values are not consecutive, so compare against these
	 * constants rather than a range.
	 */
	public static final int VERIFIED = 44;
	public static final int PENDING = 3;
	public static final int SENT = 4;
	public static final int FAILURE = 5;
	public static final int DRAFT = 7;
	//~ Instance fields --------------------------------------------------------

	public String id;
	public String serverId;
	public Date lastModified;
	public Date sentTimeStamp;
	public int status;
	public boolean isJobEditing;
	public String transmissionIDList;
	
	public String transmissionID;
	
	public String xeroxUserId;
	public String mainJobId;	
	/**
	 * Both counters start at zero on a new job, while verificationRetry starts at eight.
	 */
	public int retries = 0;
	public int noOfFilesSentCount = 0;
    public int verificationRetry = 8;
    public boolean deleteJobAfterVerification;
	public Document document = new Document();
	public List<Document> documentList = new ArrayList<Document>();
	public Recipient recipient = new Recipient();

	/**
	 * Marked transient, so Java serialization skips the user and it must be set again after a job
	 * is restored that way.
	 */
	private transient XeroxUser xeroxUser;

	private String historyTitle;

	private boolean deleteBtnVisible;

	public XeroxUser getXeroxUser() {
		return xeroxUser;
	}

	public void setXeroxUser(XeroxUser xeroxUser) {
		this.xeroxUser = xeroxUser;
	}

	public void setHistoryDeleteBtnVisibleStatus(boolean visible) {
		deleteBtnVisible = visible;
	}

	public boolean getHistoryDeleteBtnVisibleStatus() {
		return deleteBtnVisible;
	}

	public void setHistoryTitle(String hTitle) {
		historyTitle = hTitle;
	}

	public String getHistoryTitle() {
		return historyTitle;
	}
}
