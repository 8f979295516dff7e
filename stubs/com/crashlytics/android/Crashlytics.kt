// Stand-in for the Crashlytics crash-reporting kit: there is no report server here.
package com.crashlytics.android

class Crashlytics
