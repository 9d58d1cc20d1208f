/*
 * Stand-in for ShowCaseView's dismiss types (smartdevelop.ir.eram.showcaseviewlib.config): the
 * library isn't served by the package registry here (see ../GuideView.kt). Where a touch
 * dismisses the guide: outside its message, anywhere, or on the view it points at.
 */
package smartdevelop.ir.eram.showcaseviewlib.config

@Suppress("EnumEntryName")
enum class DismissType {
    outside,
    anywhere,
    targetView
}
