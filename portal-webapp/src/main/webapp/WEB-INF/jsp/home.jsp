<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
	<p>Signed on: ${pageContext.request.userPrincipal.credentials.userName}</p>
	<p>Token: ${pageContext.request.userPrincipal['class'].simpleName}</p>
	<p><a href="${pageContext.request.contextPath}/logout">Sign off</a></p>
</body>
</html>
