/* Stand-in for Firebase (see FirebaseApp.kt): the options a FirebaseApp starts with. */
package com.google.firebase

class FirebaseOptions private constructor(
    val apiKey: String,
    val applicationId: String,
    val projectId: String?,
    val gcmSenderId: String?,
) {
    class Builder {
        private var apiKey: String? = null
        private var applicationId: String? = null
        private var projectId: String? = null
        private var gcmSenderId: String? = null

        fun setApiKey(value: String) = apply { apiKey = value }
        fun setApplicationId(value: String) = apply { applicationId = value }
        fun setProjectId(value: String) = apply { projectId = value }
        fun setGcmSenderId(value: String) = apply { gcmSenderId = value }

        /**
         * An empty or blank application id passes here, unlike Firebase's builder, which rejects
         * it.
         */
        fun build(): FirebaseOptions = FirebaseOptions(
            requireNotNull(apiKey) { "ApiKey must be set." },
            requireNotNull(applicationId) { "ApplicationId must be set." },
            projectId,
            gcmSenderId,
        )
    }
}
