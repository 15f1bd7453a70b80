package app.di;

/**
 * Implemented by the Application: hands out the one component that injects the app's classes.
 */
public interface AppComponentHost {

    AppComponent getAppComponent();
}
