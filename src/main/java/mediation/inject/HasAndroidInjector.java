package mediation.inject;

/**
 * Implemented by an Application that injects its activities.
 */
public interface HasAndroidInjector {
    Object androidInjector();
}
