package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' task, here always finished: its result, or none when it failed.
 */
public class Task<TResult> {
	private final TResult result;

	public Task(TResult result) {
		this.result = result;
	}

	public boolean isSuccessful() {
		return result != null;
	}

	public TResult getResult() {
		if (result == null) {
			throw new IllegalStateException("the task failed");
		}
		return result;
	}
}
