function addMessage(html) {
  var d = document.createElement("div");
  d.innerHTML = html;
  document.getElementById("history").appendChild(d);
}
