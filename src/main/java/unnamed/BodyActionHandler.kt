package unnamed

import com.ralbenex.bodybeautify.BodyBeautifyActivity

class BodyActionHandler : ActionHandler {

    override val name: String = "Body"

    override fun handle(event: ActionEvent): Boolean {
        return when (event.actionName()) {
            "DefaultAction" -> {
                Navigator2.navigate(event, BodyBeautifyActivity::class.java)
                true
            }

            "GetRouteRepository" -> {
                // Unlike the other branches, this reports false even though a result was sent.
                ActionEvent.sendResult(event.callback(), AppConfig.ResultFactory.success(BeautifyFunctionProvider()))
                false
            }

            else -> {
                // Unknown action names still send an empty result to the callback and count as
                // handled.
                ActionEvent.sendResult(event.callback(), AppConfig.ResultFactory.empty())
                true
            }
        }
    }
}
