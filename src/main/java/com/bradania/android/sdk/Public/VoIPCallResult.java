/*
 * Holds the outcome of one VoIP call: its id, its final state, the RTP results for each direction,
 * the call setup time and the accumulated error text. VoIPCallTaskResult averages the setup times
 * of the entries whose state is OK.
 */
package com.bradania.android.sdk.Public;

public class VoIPCallResult {
	private int id;
	private VoIPCallResultState resultState;
	/**
	 * result data from download RTP transaction
	 */
	private RtpResult downloadRtpResult;
	/**
	 * result data from upload RTP transaction
	 */
	private RtpResult uploadRtpResult;
	/**
	 * combined log messages
	 */
	private String errorMessages = "";
	private Long callSetupTime;

	/*
	 * When adding new log message it has to be appended to existing message string
	 * */
	public void appendErrorMessages(String errorMessages) {
		// Concatenates with no separator, so appending "a" and then "b" gives "ab". Because the
		// field starts as "", the first call yields just its argument, and a null argument adds
		// the text "null".
		this.errorMessages = this.errorMessages + errorMessages;
	}

    public Long getCallSetupTime() {
		return callSetupTime;
	}

	public RtpResult getDownloadRtpResult() {
		return downloadRtpResult;
	}

	public String getErrorMessages() {
		return errorMessages;
	}

	public int getId() {
		return id;
	}

	public VoIPCallResultState getResultState() {
		return resultState;
	}

	public RtpResult getUploadRtpResult() {
		return uploadRtpResult;
	}

	public void setCallSetupTime(Long callSetupTime) {
		this.callSetupTime = callSetupTime;
	}

	public void setDownloadRtpResult(RtpResult downloadRtpResult) {
		this.downloadRtpResult = downloadRtpResult;
	}

	/**
	 * Replaces all accumulated text instead of appending to it.
	 */
	public void setErrorMessages(String errorMessages) {
		this.errorMessages = errorMessages;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setResultState(VoIPCallResultState resultState) {
		this.resultState = resultState;
	}

	public void setUploadRtpResult(RtpResult uploadRtpResult) {
		this.uploadRtpResult = uploadRtpResult;
	}

    @Override
    public String toString() {
        return "VoIPCallResult{" +
                "id=" + id +
                ", resultState=" + resultState +
                ", downloadRtpResult=" + downloadRtpResult +
                ", uploadRtpResult=" + uploadRtpResult +
                ", errorMessages='" + errorMessages + '\'' +
				", callSetupTime='" + callSetupTime + '\'' +
                '}';
    }

    /**
     * Only OK entries count toward VoIPCallTaskResult's average setup time.
     */
    public enum VoIPCallResultState {
		OK,
		ERROR,
		TIMEOUT
	}
}
