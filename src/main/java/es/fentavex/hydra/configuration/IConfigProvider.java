package es.fentavex.hydra.configuration;

/**
 * Marks the app's configuration provider. It implements each config interface it answers.
 */
public interface IConfigProvider
{
}
