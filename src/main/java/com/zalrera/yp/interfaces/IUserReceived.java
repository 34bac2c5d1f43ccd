/*
 * Deprecated callback that hands a UserResult to its implementer.
 */
package com.zalrera.yp.interfaces;

import com.zalrera.yp.model.results.UserResult;

/**
 * @deprecated
 */
@Deprecated
public interface IUserReceived {

	public abstract void receivedData(UserResult result);

}
