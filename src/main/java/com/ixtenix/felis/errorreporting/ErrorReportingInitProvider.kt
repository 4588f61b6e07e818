/*
 * Hands ErrorReporter::load to InitializerProvider as the initializer it should run.
 */
package com.ixtenix.felis.errorreporting

import app.lazy.InitializerProvider
import reporting.ErrorReporter

public class ErrorReportingInitProvider : InitializerProvider(
  ErrorReporter::load
)
