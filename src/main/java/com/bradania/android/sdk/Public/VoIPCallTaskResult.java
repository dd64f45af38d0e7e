/*
 * Summarises a batch of VoIP calls: the per-call result list, the success counts and the task
 * settings, all supplied through setters, plus an average call setup time computed from the list.
 * The counts are stored exactly as given and are never recomputed from the list.
 */
package com.bradania.android.sdk.Public;

import java.util.List;

public class VoIPCallTaskResult {
	/**
	 * Read directly by getAverageCallSetupTime(), so it has to be set before that method or
	 * toString() is called.
	 */
	List<VoIPCallResult> callResultList;
	private int callCompletionSuccessCount;
	private int callSetupSuccessCount;
	/**
	 * total number of call attempts
	 */
	private int taskCallAttemptCount;
	private long taskCallDuration;

	private long taskRtpTimeout;
	private long taskSipTimeout;
	/**
	 * payload type
	 */
	private PayloadType taskPayloadType;

	/**
	 * Sums the setup times of OK calls and divides by their count with integer division, so 100
	 * and 151 give 251 / 2 = 125; if no call is OK the result is 0. Each OK entry needs a non-null
	 * setup time, because that value is unboxed for the sum.
	 */
	public Long getAverageCallSetupTime() {
		Long totalCallSetupTime = Long.valueOf(0);
		int count = 0;

        for (VoIPCallResult cr : callResultList) {
            if (cr.getResultState() == VoIPCallResult.VoIPCallResultState.OK) {
                count++;
                totalCallSetupTime += cr.getCallSetupTime();
            }
        }

        if (count > 0)
            totalCallSetupTime /= count;

        return totalCallSetupTime;
	}

    public int getCallCompletionSuccessCount() {
        return callCompletionSuccessCount;
    }

    public List<VoIPCallResult> getCallResultList() {
		return callResultList;
	}

    public int getCallSetupSuccessCount() {
        return callSetupSuccessCount;
    }

    public int getTaskCallAttemptCount() {
		return taskCallAttemptCount;
	}

    public long getTaskCallDuration() {
        return taskCallDuration;
    }

    public PayloadType getTaskPayloadType() {
		return taskPayloadType;
	}

    public long getTaskRtpTimeout() {
        return taskRtpTimeout;
    }

    public long getTaskSipTimeout() {
        return taskSipTimeout;
    }

    public void setCallCompletionSuccessCount(int callSuccessCount) {
		this.callCompletionSuccessCount = callSuccessCount;
	}

    public void setCallResultList(List<VoIPCallResult> callResultList) {
		this.callResultList = callResultList;
	}

    public void setCallSetupSuccessCount(int callSetupSuccessCount) {
        this.callSetupSuccessCount = callSetupSuccessCount;
    }

    public void setTaskCallAttemptCount(int taskCallAttemptCount) {
		this.taskCallAttemptCount = taskCallAttemptCount;
	}

    public void setTaskCallDuration(long taskCallDuration) {
        this.taskCallDuration = taskCallDuration;
    }

    public void setTaskPayloadType(PayloadType taskPayloadType) {
		this.taskPayloadType = taskPayloadType;
	}

    public void setTaskRtpTimeout(long rtpTimeout) {
        this.taskRtpTimeout = rtpTimeout;
    }

    public void setTaskSipTimeout(long sipTimeout) {
        this.taskSipTimeout = sipTimeout;
    }

    @Override
    public String toString() {
        // Calls getAverageCallSetupTime(), so printing has the same preconditions on the result
        // list as that method.
        return "VoIPCallTaskResult{" +
                "taskCallAttemptCount=" + taskCallAttemptCount +
                ", taskCallDuration=" + taskCallDuration +
                ", taskRtpTimeout=" + taskRtpTimeout +
                ", taskSipTimeout=" + taskSipTimeout +
                ", taskPayloadType=" + taskPayloadType +
                ", callCompletionSuccessCount=" + callCompletionSuccessCount +
                ", callSetupSuccessCount=" + callSetupSuccessCount +
                ", callResultList=" + callResultList +
				", callAverageSetupTime=" + this.getAverageCallSetupTime()+
                '}';
    }
}
