// Stand-in for FirebaseUI Auth: the options of a sign-in flow (type only; the stand-ins read none).
package com.firebase.ui.auth.data.model;

public class FlowParameters {
}
