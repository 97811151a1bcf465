/*
 * Abstracts how work is posted to the engine's GL thread, so callers need not know which mechanism
 * delivers it there.
 */
package es.fentavex.hydra;

/**
 * Runs a Runnable on the engine's GL thread.
 */
public interface IGLThreadDispatcher
{
	void run(Runnable runnable);
}
