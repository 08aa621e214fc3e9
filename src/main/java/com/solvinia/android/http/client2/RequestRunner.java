/*
 * Runs one Request on the current thread. It encodes the arguments with the registered Encoders,
 * passes the target and encoded arguments to the target's ItemHandler, and logs the int result.
 * Exceptions end in a printed stack trace and do not propagate out of run.
 */
package com.solvinia.android.http.client2;

import com.solvinia.android.http.converter.Encoder;
import com.solvinia.android.http.converter.ItemHandler;
import com.solvinia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RequestRunner implements Runnable {

	private static final String TAG = RequestRunner.class.getSimpleName();
 
	private Request request;

	public RequestRunner(Request request) {
		this.request = request;
	}
 

	@Override
	public void run() {
		try {
			execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when processing fails and the target's handler accepts the target. Rethrows
	 * when it fails and no handler accepts it. Otherwise returns true, including after a failure
	 * with a null target; run ignores the result.
	 */
	private boolean execute(Request request) throws Exception {
		try {
			// Encoding happens inside the try, so an encoder failure takes the same path as a
			// handler failure.
			List<Object> arguments = resolveArguments(request.getArguments());
			if (request.getTarget() != null) {
				int response = RequestDispatcher.getMsgHandler(request.getTarget().getClass())
						.process(request.getTarget(), arguments);
				Logger.log(TAG, "result is: " + response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (request.getTarget() != null) {
				ItemHandler<Object> v = RequestDispatcher
						.getMsgHandler(request.getTarget().getClass());
				if (v != null) {
					if (v.accepts(request.getTarget())) {
						return false;
					}
				}
				Logger.log(TAG, "post fail");
				throw e;
			}
		}
		return true;
	}

	private List<Object> resolveArguments(List<Object> arguments)
			throws Exception {
		List<Object> targetArgs = new ArrayList<Object>();
		for (Object o : arguments) {
			// String arguments are skipped and not passed on to the handler. Null arguments are
			// passed on as null. Every other argument is replaced by its encoder's output.
			if (o == null) {
				targetArgs.add(null);
			} else if (!(o instanceof String)) {
				Encoder<Object> handler = (Encoder<Object>) RequestDispatcher.getHandler(o.getClass());
				targetArgs.add(handler.encode(o));
			}
		}
		return targetArgs;
	}
}
