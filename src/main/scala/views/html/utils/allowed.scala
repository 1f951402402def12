package views.html.utils

import controllers.BaseController
import models.Permission
import play.twirl.api.{Html, HtmlFormat}

/**
 * Shows its content only to a logged-in user whose role holds the permission, or any one of the
 * permissions (the menus pass several). Written by hand: one template cannot take both forms.
 */
object allowed {

  def apply(permission: Permission)(content: => Html): Html = apply(Array(permission))(content)

  def apply(permissions: Array[Permission])(content: => Html): Html = {
    val user = BaseController.getCurrentUser()
    if (user != null && permissions.exists(user.getPermissions.contains)) content else HtmlFormat.empty
  }
}
