package app.module

/**
 * The app graph's module instance. AppComponentImpl receives it and hands it to the providers
 * that take their module as first argument.
 */
class AppModule
