// Stand-in for Firebase's instance id, whose token comes from Google's servers, which these
// machines can't reach: the token is made on this device, random and the same for the life of the
// process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class InstanceIdResult(val token: String)

class FirebaseInstanceId private constructor() {
    val instanceId = Task(InstanceIdResult(UUID.randomUUID().toString().replace("-", "")))

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance(): FirebaseInstanceId = instance
    }
}
