/*
 * Declares a public class with no constructor parameters, members or behaviour.
 */
package com.dalrodor.app.ui

class Bla
