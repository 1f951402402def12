// Script of the settings pages: my profile, IP restrictions, misc settings, database backup.
$(function () {
  // My profile: a new API key replaces the #tokenContent box (ls_users/tokenContent).
  $(document).on('click', '#invalidateKey', function () {
    $.get(LS.routes.regenerateApiKey).done(function (html) {
      $('#tokenContent').html(html);
    });
  });

  // IP restrictions edit: an address or a range (192.168.1.1/18), IPv4 or IPv6.
  $('input[name=subnetMask]').closest('form').submit(function () {
    var value = $.trim($(this).find('input[name=subnetMask]').val());
    if (/^[0-9a-fA-F.:]+(\/\d{1,3})?$/.test(value)) {
      return true;
    }
    $(this).find('.alert-error').text('Please enter an IP address or a range, e.g. 192.168.1.1/18.').show();
    return false;
  });
});
