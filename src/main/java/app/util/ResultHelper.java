/*
 * Returns the failure cause held by a yd.e_2 result, and null for any other value.
 */
package app.util;

import java.io.Serializable;

public abstract class ResultHelper implements Serializable {
	public static final Throwable getFailureCause(Object result) {
		return (result instanceof yd.e_2) ? ((yd.e_2) result).a : null;
	}
}
