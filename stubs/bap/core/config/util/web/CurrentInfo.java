/* Stand-in for the host platform library (bap.core): the request and response of the current thread. */
package bap.core.config.util.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class CurrentInfo {

    private CurrentInfo() {
    }

    /** The current request, or null outside a request. */
    public static HttpServletRequest getRequest() {
        ServletRequestAttributes attributes = attributes();
        return attributes == null ? null : attributes.getRequest();
    }

    /** The current response, or null outside a request or when it is not known. */
    public static HttpServletResponse getResponse() {
        ServletRequestAttributes attributes = attributes();
        return attributes == null ? null : attributes.getResponse();
    }

    /** A request attribute, else a session attribute (no session is created), else null. */
    public static Object getValueFromScope(String name) {
        HttpServletRequest request = getRequest();
        if (request == null) {
            return null;
        }
        Object value = request.getAttribute(name);
        if (value == null) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                value = session.getAttribute(name);
            }
        }
        return value;
    }

    private static ServletRequestAttributes attributes() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        return attributes instanceof ServletRequestAttributes ? (ServletRequestAttributes) attributes : null;
    }
}
