package webviewplugin

class ChromeClientApi {
    object Defaults {
        const val code = 0
    }
}
