// Stand-in for Firebase JobDispatcher's job parameters (push messaging, not rebuilt).
package com.firebase.jobdispatcher;

public class JobParameters {
}
