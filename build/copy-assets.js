// Run by the Maven build after `npm ci`: copies the browser libraries from node_modules into the
// classpath folder public/ under the names the views ask for, and gives each of our own scripts
// the .min.js name that production mode asks for (views/html/layout/includeJavaScripts.scala).
// Usage: node build/copy-assets.js <target/classes/public>
const fs = require('fs');
const path = require('path');

const out = process.argv[2];
const libs = {
  'javascripts/lib/jquery.js': 'jquery/dist/jquery.js',
  'javascripts/lib/jquery.min.js': 'jquery/dist/jquery.min.js',
  'javascripts/lib/bootstrap.js': 'bootstrap2/docs/assets/js/bootstrap.js',
  'javascripts/lib/bootstrap.min.js': 'bootstrap2/docs/assets/js/bootstrap.min.js',
  'javascripts/lib/flot/jquery.flot.js': 'flot/jquery.flot.js',
  'javascripts/lib/flot/jquery.flot.time.js': 'flot/jquery.flot.time.js',
  'javascripts/lib/flot/jquery.flot.navigate.js': 'flot/jquery.flot.navigate.js',
  'javascripts/lib/flot/jquery.flot.tooltip.js': 'jquery.flot.tooltip/js/jquery.flot.tooltip.js',
  'javascripts/lib/datepicker.js': 'bootstrap-datepicker/dist/js/bootstrap-datepicker.js',
  'javascripts/lib/datepicker.min.js': 'bootstrap-datepicker/dist/js/bootstrap-datepicker.min.js',
  'javascripts/lib/date.format.js': 'dateformat/lib/dateformat.js',
  'javascripts/lib/date.format.min.js': 'dateformat/lib/dateformat.js',
  'stylesheets/lib/bootstrap.css': 'bootstrap2/docs/assets/css/bootstrap.css',
  'stylesheets/lib/datepicker.css': 'bootstrap-datepicker/dist/css/bootstrap-datepicker.min.css',
  'stylesheets/lib/font-awesome.css': 'liferay-font-awesome/css/font-awesome.min.css'
};
// the stylesheet's last @font-face takes its fonts from fonts/ beside it
for (const ext of ['eot', 'woff', 'ttf', 'svg']) {
  libs['stylesheets/lib/fonts/fontawesome-alloy.' + ext] = 'liferay-font-awesome/font/fontawesome-alloy.' + ext;
}

function copy(from, to) {
  fs.mkdirSync(path.dirname(to), { recursive: true });
  fs.copyFileSync(from, to);
}

for (const [name, from] of Object.entries(libs)) {
  copy(path.join('node_modules', from), path.join(out, name));
}

// our own scripts are served as written under both names
function minNames(dir) {
  for (const entry of fs.readdirSync(path.join('public', dir), { withFileTypes: true })) {
    const name = path.join(dir, entry.name);
    if (entry.isDirectory()) {
      minNames(name);
    } else if (name.endsWith('.js') && !name.endsWith('.min.js')) {
      copy(path.join('public', name), path.join(out, name.replace(/\.js$/, '.min.js')));
    }
  }
}
minNames('javascripts');
