package com.tappx.ads;

import androidx.annotation.NonNull;

/**
 * Single-method callback that receives a non-null result on success.
 */
public interface SuccessCallback
{
    /**
     * process specific work after the completion of a task
     *
     * @param success a certain amount of data needed
     *                to process the completion of a task
     */
    void onSuccess( @NonNull Object success );
    
}
