/*
 * Declares an empty package-private abstract class with no fields or methods.
 */
package com.evtavio.elmedor.home;

abstract class HomeBase {
}
