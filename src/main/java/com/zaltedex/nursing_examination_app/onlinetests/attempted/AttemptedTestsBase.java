/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.zaltedex.nursing_examination_app.onlinetests.attempted;

public abstract class AttemptedTestsBase {
}
