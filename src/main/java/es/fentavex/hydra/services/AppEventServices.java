/*
 * Each load call builds a new ServiceBridge, so callers share no state through it.
 */
package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.ServiceBridge;

/**
 * No app-event extension exists in this program, so its bridge is the plain one.
 */
public class AppEventServices
{
	protected static ServiceBridge load()
	{
		return new ServiceBridge();
	}
}
