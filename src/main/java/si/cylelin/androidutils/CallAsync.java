/*
 * Runs an AsyncMethod on an AsyncTask worker thread and reports the outcome to a
 * DataObtainedListener on the UI thread. FunctionCallResult carries either the returned value or
 * the thrown exception from doInBackground to onPostExecute. isSuccess tells the two apart by
 * whether an exception is set.
 */
package si.cylelin.androidutils;

import android.os.AsyncTask;
import android.util.Log;

public class CallAsync 
{
	public interface AsyncMethod<T>
	{
		T callMethod() throws Exception;
	}
	
	public interface DataObtainedListener<T>
	{
		void gotData(T result);

		void callFailed(Exception ex);
	}
	
	private static class FunctionCallResult<T>
	{
		private Exception 	mException;
		private T 			mResult;
		
		public FunctionCallResult(Exception ex)
		{
			mException 	= ex;
		}
		
		public FunctionCallResult(T result)
		{
			mResult		= result;
		}
		
		public boolean 	isSuccess() { return mException == null; }
		public T   		getResult() { return mResult; }
		public Exception getException() { return mException; }
	}
	
	
	public static<T> void callAsync(final AsyncMethod<T> method, final DataObtainedListener<T> dataObtainedListener)
	{
		AsyncTask<Void, Void, FunctionCallResult<T>> task = new AsyncTask<Void, Void, FunctionCallResult<T>>()
		{
			@Override
			protected FunctionCallResult<T> doInBackground(Void... params)
			{
				try
				{
					// A null return still counts as success, since only the exception field
					// decides isSuccess.
					return new FunctionCallResult<T>(method.callMethod());
				}
				catch (Exception ex)
				{
					return new FunctionCallResult<T>(ex);
				}
		    }

		    @Override
		    protected void onPostExecute(FunctionCallResult<T> result)
		    {
		    	// With a null listener the method still runs and its outcome is dropped.
		    	// Exceptions thrown by the listener are logged, not rethrown.
		    	if (dataObtainedListener != null)
		    	{
		    		if (result.isSuccess())
		    		{
		    			try
		    			{
		    				dataObtainedListener.gotData(result.getResult());
		    			}
		    			catch (Exception ex)
		    			{
		    				Log.e(Util._LOGKEY, "Failure in the CallAsync.gotData()", ex);
		    			}
		    		}
		    		else
		    		{
		    			try
		    			{
		    				dataObtainedListener.callFailed(result.getException());
		    			}
		    			catch (Exception ex)
		    			{
		    				Log.e(Util._LOGKEY, "Failure in the CallAsync.callFailed()", ex);
		    			}
		    		}
		    	}
		     }
		 };

		task.execute();
	}
}
