<%@ page contentType="text/html; charset=UTF-8" import="org.springframework.web.util.HtmlUtils" %>
<% Exception exception = (Exception) request.getAttribute("exception"); %>
<html>
<body>
	<p>Sign-on failed: <%= exception == null ? "" : exception.getClass().getSimpleName() %></p>
	<p><%= exception == null ? "" : HtmlUtils.htmlEscape(String.valueOf(exception.getMessage())) %></p>
	<p><a href="<%= request.getContextPath() %>/login">Sign on</a></p>
</body>
</html>
