/*
 * Combines URIs at the string level or the Uri level. mergeUris either takes the parameter URI as
 * it stands or builds a new Uri. That new Uri uses the base scheme, host and port plus a merge of
 * the two URIs' user info, path, query and fragment. addUriQuery appends extra parameters to a
 * URI's query. The string overloads parse with Uri, delegate to the Uri overloads, and pass null
 * through as null.
 */
package net.rim.wica.ag.base.util;

import java.net.URISyntaxException;
import java.util.List;

public class UriUtil
{

    /**
     * Merges a parameter URI into a base URI.  It raises an exception
     * on invalid URIs.
     *
     * In summary, a URL is composed using the following parts, in order:
     *
     *   SSC:  scheme
     *   AUTH: userInfo, host, and port
     *   PATH: path
     *   QRY:  query
     *   FRG:  fragment
     *
     *   [SSC] + "://" + [AUTH] + [PATH] + "?" + [QRY] + "#" + [FRG]
     *
     *   Case1:  If param has a scheme, host and port then it is used as is.
     *   Case2:  Otherwise the base scheme, host and port are combined with the
     *           parameter parts.
     *
     */
    public static String mergeUris(String baseUriSpec, String paramUriSpec)
        throws URISyntaxException
    {
        // Parsing can throw URISyntaxException for either spec before any merging happens.
        Uri baseUri = (baseUriSpec == null ? null : new Uri(baseUriSpec));
        Uri paramUri = (paramUriSpec == null ? null : new Uri(paramUriSpec));

        Uri resultUri = mergeUris(baseUri, paramUri);

        return (resultUri == null ? null : resultUri.toString());
    }

    public static Uri mergeUris(Uri baseUri, Uri paramUri)
    {
        Uri resultUri;

        // When only one side is present it is returned unchanged, as the same object rather than a
        // copy.
        if (baseUri == null && paramUri == null) {
            resultUri = null;

        } else  if (baseUri != null && paramUri == null) {
            resultUri = baseUri;

        } else if (baseUri == null && paramUri != null) {
            resultUri = paramUri;

        } else {
            // Case1
            String paramScheme = paramUri.getScheme();
            String paramHost = paramUri.getHost();
            int paramPort = paramUri.getPort();
            if (paramScheme != null && paramScheme.length() > 0 &&
                paramHost   != null && paramHost.length()   > 0 &&
                paramPort                                   > 0) {
                resultUri = paramUri;

            // Case2
            } else {
                // SSC
                String resultScheme = baseUri.getScheme();

                // AUTH
                String resultHost = baseUri.getHost();
                int resultPort = baseUri.getPort();
                String resultUserInfo;
                String baseUserInfo = baseUri.getUserInfo();
                String paramUserInfo = paramUri.getUserInfo();
                // User info from the parameter wins over the base whenever it is non-empty.
                if (paramUserInfo != null && paramUserInfo.length() > 0) {
                    resultUserInfo = paramUserInfo;
                } else {
                    resultUserInfo = baseUserInfo;
                }

                // PATH
                String basePath = baseUri.getPath();
                String paramPath = paramUri.getPath();
                // Raw paths are joined as text: base "/svc" and param "/op" give "/svc/op", while
                // "/svc/" and "/op" give "/svc//op".
                basePath = basePath == null ? "" : basePath;
                paramPath = paramPath == null ? "" : paramPath;
                // Paths are concatenated as is; '/' separators are not adjusted.
                String resultPath = basePath + paramPath;

                // QRY
                UriQuery baseQuery = new UriQuery(baseUri.getQuery());
                // Base parameters come first and duplicates are kept: base "a=1" and param
                // "a=2&b=3" give "a=1&a=2&b=3", so a first-match lookup of a returns the base
                // value. The queries are decoded here and re-encoded by getSpec, which returns
                // null when both are empty, so no '?' is written.
                UriQuery paramQuery = new UriQuery(paramUri.getQuery());
                UriQuery resultQuery = new UriQuery();
                resultQuery.addParams(baseQuery.getParams());
                resultQuery.addParams(paramQuery.getParams());

                // FRG
                String resultFragment;
                String targetFragment = baseUri.getFragment();
                String locationFragment = paramUri.getFragment();
                // Unlike user info, the base fragment takes precedence, and the parameter's
                // fragment is used only when the base has none.
                if (targetFragment != null && targetFragment.length() > 0) {
                    resultFragment = targetFragment;
                } else {
                    resultFragment = locationFragment;
                }

                resultUri = new Uri(resultScheme, resultUserInfo,
                                    resultHost, resultPort,
                                    resultPath, resultQuery.getSpec(), 
                                    resultFragment);
            }
        }

        return resultUri;
    }

    public static String addUriQuery(String uriSpec, List<UriQuery.UriQueryParameter> queryParams)
        throws URISyntaxException
    {
        Uri uri = (uriSpec == null ? null : new Uri(uriSpec));

        Uri resultUri = addUriQuery(uri, queryParams);

        return (resultUri == null ? null : resultUri.toString());
    }

    public static Uri addUriQuery(Uri uri, List<UriQuery.UriQueryParameter> queryParams)
    {
        Uri resultUri;

        // A null or empty list returns the given uri itself, even when it is null. Otherwise uri
        // must not be null.
        if (queryParams == null || queryParams.size() == 0 ) {
            resultUri = uri;
        } else {
            String scheme = uri.getScheme();
            String userInfo = uri.getUserInfo();
            String host = uri.getHost();
            int port = uri.getPort();
            String path = uri.getPath();
            String querySpec = uri.getQuery();
            String fragment = uri.getFragment();

            UriQuery query = new UriQuery(querySpec);
            query.addParams(queryParams);
            String resultQuerySpec = query.getSpec();

            resultUri = new Uri(scheme, userInfo, host, port, path, 
                                resultQuerySpec, fragment);
        }

        return resultUri;
    }
}
