/*
 * Static holder for the IGLThreadDispatcher used to run code on the GL thread. setImplementation
 * must be called before run, which otherwise throws a RuntimeException.
 */
package es.fentavex.hydra;

public class GLThreadDispatcher
{

	private static IGLThreadDispatcher glThreadDispatcher = null;
	
	public static void setImplementation(IGLThreadDispatcher glThreadDispatcher)
	{
		GLThreadDispatcher.glThreadDispatcher = glThreadDispatcher;
	}
	
	public static void run(Runnable runnable)
	{
		if (null != GLThreadDispatcher.glThreadDispatcher) {
			GLThreadDispatcher.glThreadDispatcher.run(runnable);
		} else {
			throw new RuntimeException("Error: dispatcher not set.");
		}
	}
}
