// Script of the LDAP page (ldap/index).
$(function () {
  // "N user(s)" shows the domain's hidden #domainUsersList_<id> in a popup.
  $('.domainUsers').click(function (e) {
    e.preventDefault();
    e.stopPropagation();
    LS.popup($('#domainUsersList_' + $(this).data('id')).clone().removeAttr('id'), this);
  });

  // The group forms inside a domain's .ldapGroups box post in the background (to their action, by
  // default LS.routes.saveGroup, with the box's domain id); the answer is the box's new content.
  $(document).on('submit', '.ldapGroups form', function () {
    var $box = $(this).closest('.ldapGroups');
    var data = $(this).serialize() + '&domainId=' + encodeURIComponent($box.data('domain-id'));
    $.post($(this).attr('action') || LS.routes.saveGroup, data)
      .always(function (html, status, xhr) {
        $box.html(status === 'success' ? html : html.responseText);
      });
    return false;
  });
});
