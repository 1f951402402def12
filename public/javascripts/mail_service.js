// Script of the mail settings page (settings/smtpIndex).
$(function () {
  $('#testConnection, #testConnectionZt').click(function () {
    LS.testConnection(this);
  });

  // A saved password stays unless "Edit password" is ticked.
  $('#edit-password').change(function () {
    $('#password').prop('disabled', !this.checked);
  });
});
