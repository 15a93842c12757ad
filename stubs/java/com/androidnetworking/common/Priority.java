// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority. The app passes MEDIUM
// to every request; OkHttp's dispatcher runs calls in the order they come, so it orders nothing here.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH
}
