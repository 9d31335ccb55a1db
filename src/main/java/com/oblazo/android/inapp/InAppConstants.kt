package com.oblazo.android.inapp

/**
 * Constants of the in-app SDK.
 */
object InAppConstants {

    /**
     * Default URL of the in-app API.
     */
    const val URL_INAPP_API = "https://device-api.oblazo.com/v2"

    /**
     * Appended after an in-app's HTML: a click on an element with a data-action attribute (the
     * action's JSON) is handed to the page's bridge, InAppOblazoInterface.onClick, as
     * {"action": "<the action's JSON>"}.
     */
    val SCRIPT: String = """
        <script>
        document.addEventListener('click', function (event) {
            var element = event.target.closest('[data-action]');
            if (element && window.InAppOblazoInterface) {
                event.preventDefault();
                InAppOblazoInterface.onClick(JSON.stringify({action: element.getAttribute('data-action')}));
            }
        });
        </script>
    """.trimIndent()
}
