package com.netease.newad.response;

/**
 * Carries a response's outcome. isSuccess is true only when status is 1, and status starts at -1.
 * The Error constructor keeps only the error's localized message, in a new Exception without the
 * original stack trace.
 */
public class AdResponse {
	public int status = -1;
	Exception error = null;
	private int type = 0;
	int code = 0;

	/**
	 * The type stays 0 until setType is called.
	 */
	public AdResponse(int code) {
		this.code = code;
	}

	public AdResponse(Error e) {
		error = new Exception(e.getLocalizedMessage());
	}

	public AdResponse(Exception error) {
		this.error = error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

    public int getCode() {
        return code;
    }

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return status == 1;
	}

	public void setType(int type) {
		this.type = type;
	}
}
