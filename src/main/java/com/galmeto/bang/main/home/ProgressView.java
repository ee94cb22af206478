/*
 * Declares no methods and serves as the type ProgressPresenter is built with.
 */
package com.galmeto.bang.main.home;

public interface ProgressView {
}
