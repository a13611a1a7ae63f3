/*
 * Companion-object helpers that classify, complete and reshape URL strings with substring tests
 * rather than full parsing. The one-argument constructUrlFromBaseUrl adds a scheme to host-like
 * strings that lack one. Everything else it passes, with ConfigHelper's base URL, to the
 * two-argument overload, which joins relative paths to that base and returns anything isURL
 * accepts unchanged. isURL itself builds on startsWithProtocol. getParameterFromUrl reads a query
 * value from a mailto link after cutting out the address that getMailAddressFromUrl extracts. The
 * other functions compare hosts, recognise video links and rewrite hub host names, and the object
 * holds no mutable state.
 */
package com.cyvotor.android.helper

import android.net.Uri
import java.net.URL

/**
 * All members sit in the companion object, so callers use them as URLHelper.name without creating
 * an instance, and instances carry no state of their own.
 */
class URLHelper {
    companion object {
        /**
         * Tag passed with the log message that the two-argument constructUrlFromBaseUrl writes on
         * every call.
         */
        val TAG = "URLHelper"
        /**
         * Method to transform baseUrl into full path Url
         */
        fun constructUrlFromBaseUrl(urlBase: String, urlPath: String?): String? {
            // The path is logged before any check, so String.format renders a null path as the
            // text null.
            Logger.i(TAG, String.format("constructUrlFromBaseUrl: %s", urlPath))
            // A null path skips both branches and comes back as null from the final return, so
            // callers of either overload must handle a null result.
            if (urlPath != null) {
                return if (!isURL(urlPath)) {
                    String.format("%s%s", urlBase, urlPath)
                } else urlPath
            }
            return urlPath
        }

        fun areBaseURLsSimilar(url1: String, url2: String): Boolean {
            val url1Base = URL(url1)
            val url2Base = URL(url2)
            val host1 = url1Base.host.replace("www.", "")
            val host2 = url2Base.host.replace("www.", "")
            return host1.equals(host2)
        }

        fun isVideoUrl(url: String?): Boolean {
            // A null url is rejected first. Otherwise any case-sensitive substring hit anywhere in
            // the string counts, whether a video-site name or a file extension, so
            // /clips/a.avi?x=1 matches as well as a plain site link.
            return url != null && (url.contains("youtube") || url.contains("youtu.be") || url.contains("vimeo") || url.contains(".mp4") || url.contains(".mp4") || url.contains(".avi"))
        }

        fun constructUrlFromBaseUrl(urlPath: String?): String? {
            if (isURL(urlPath)) {
                if (!startsWithProtocol(urlPath!!)) {
                    // This result is returned directly, so ConfigHelper.getBaseUrl() is never
                    // called for scheme-less host-like inputs.
                    return StringBuilder().append("http://")
                        .append(urlPath).toString()
                }
            }
            // relative paths get the base url prepended, full urls come back unchanged
            return constructUrlFromBaseUrl(
                ConfigHelper.getBaseUrl(), urlPath
            )
        }

        /**
         * Computed property: the getter calls ConfigHelper.getBaseUrl() on every read, so it
         * returns whatever that call gives at the time rather than a value fixed when the
         * companion object loads.
         */
        val baseUrl: String
            get() {
                return ConfigHelper.getBaseUrl()
            }

        fun startsWithProtocol(url: String): Boolean {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return true
            }
            return false
        }

        fun isURL(url: String?): Boolean {
            return url != null && (startsWithProtocol(url) || url.startsWith("www.") || url.contains(".com") || url.contains(
                ".net"
            ))
        }

        fun getParameterFromUrl(
            url: String,
            parameter: String
        ): String? {
            // The address is removed first, using the slice from getMailAddressFromUrl. Each
            // replace removes every occurrence, not just the first, so a ? inside a parameter
            // value is also dropped before splitting.
            val urlString = url.replace(getMailAddressFromUrl(url), "")
                .replace("?", "").replace("mailto:", "")
            // dropLastWhile discards only the empty pieces left by trailing & characters, so a=1&&
            // splits to just a=1. Empty pieces in the middle remain but never match a name.
            val urlParameters = urlString.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (eachParameter in urlParameters) {
                // The first piece containing name= anywhere wins, so when a parameter appears
                // twice, its first occurrence in the link is the one returned.
                if (eachParameter.contains("$parameter=")) {
                    // The name is compiled into a regex for the removal, so characters such as .
                    // or + in the parameter name act as regex syntax rather than literal text. The
                    // remaining value is then percent-decoded.
                    return Uri.decode(eachParameter.replace("$parameter=".toRegex(), ""))
                }
            }
            // Reached when no piece contains the name, including links with no query, where the
            // single piece is whatever text is left after stripping.
            return null
        }

        fun getMailAddressFromUrl(url: String): String {
            return if (url.contains("?")) {
                url.substring(
                    url.indexOf("mailto:") + "mailto:".length,
                    url.indexOf("?")
                )
            } else {
                url.substring(
                    url.indexOf("mailto:") + "mailto:".length,
                    url.length
                )
            }
        }

        /**
         * Maps a hub host name inside the given URL to a different host by plain text replacement,
         * leaving scheme, path and query untouched. The else-if chain stops at the first pattern
         * found, so at most one pattern is rewritten per call. replace then swaps every occurrence
         * of that pattern, and a URL matching no pattern is returned unchanged.
         */
        fun convertCXXApiUrlToALegitUrl(cXXUrl: String): String {
            // Kotlin parameters are read-only, so the argument is copied into a local var of the
            // same name, which the branches reassign.
            var cXXUrl = cXXUrl

            if ("" != "development") {
                // Each test is a substring check on the whole URL, not a parse of its host, so a
                // pattern also matches inside a path or query. Because the leading c and the full
                // number are part of each pattern, c15 does not match inside c115.
                if (cXXUrl.contains("c15.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c15.hub.example",
                        "community15.example"
                    )
                } else if (cXXUrl.contains("c17.hub.example")) {
                    cXXUrl = cXXUrl.replace("c17.hub.example", "community17.example")
                } else if (cXXUrl.contains("c22.hub.example")) {
                    cXXUrl = cXXUrl.replace("c22.hub.example", "community22.example")
                } else if (cXXUrl.contains("c24.hub.example")) {
                    cXXUrl = cXXUrl.replace("c24.hub.example", "community24.example")
                } else if (cXXUrl.contains("c27.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c27.hub.example",
                        "community27.example"
                    )
                } else if (cXXUrl.contains("c27.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c27.hub.example",
                        "community27.example"
                    )
                } else if (cXXUrl.contains("c28.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c28.hub.example",
                        "community28.example"
                    )
                } else if (cXXUrl.contains("c29.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c29.hub.example",
                        "community29.example"
                    )
                } else if (cXXUrl.contains("c30.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c30.hub.example",
                        "community30.example"
                    )
                } else if (cXXUrl.contains("c31.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c31.hub.example",
                        "community31.example"
                    )
                } else if (cXXUrl.contains("c32.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c32.hub.example",
                        "community32.example"
                    )
                } else if (cXXUrl.contains("c41.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c41.hub.example",
                        "community41.example"
                    )
                } else if (cXXUrl.contains("c42.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c42.hub.example",
                        "community42.example"
                    )
                } else if (cXXUrl.contains("c47.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c47.hub.example", "community47.example")
                } else if (cXXUrl.contains("c55.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c55.hub.example",
                        "community55.example"
                    )
                } else if (cXXUrl.contains("c63.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c63.hub.example",
                        "community63.example"
                    )
                } else if (cXXUrl.contains("c64.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c64.hub.example",
                        "community64.example"
                    )
                } else if (cXXUrl.contains("c66.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c66.hub.example",
                        "community66.example"
                    )
                } else if (cXXUrl.contains("c70.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c70.hub.example", "community70.example")
                } else if (cXXUrl.contains("c72.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c72.hub.example",
                        "community72.example"
                    )
                } else if (cXXUrl.contains("c73.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c73.hub.example", "community73.example")
                } else if (cXXUrl.contains("c74.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c74.hub.example",
                        "community74.example"
                    )
                } else if (cXXUrl.contains("c75.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c75.hub.example",
                        "community75.example"
                    )
                } else if (cXXUrl.contains("c76.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c76.hub.example",
                        "community76.example"
                    )
                } else if (cXXUrl.contains("c81.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c81.hub.example",
                        "www.community81.example"
                    )
                } else if (cXXUrl.contains("c92.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c92.hub.example",
                        "community92.example"
                    )
                } else if (cXXUrl.contains("c94.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c94.hub.example", "www.community94.example")
                } else if (cXXUrl.contains("c97.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c97.hub.example",
                        "community97.example"
                    )
                } else if (cXXUrl.contains("c100.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c100.hub.example", "community100.example")
                } else if (cXXUrl.contains("c101.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c101.hub.example",
                        "community101.example"
                    )
                } else if (cXXUrl.contains("c102.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c102.hub.example",
                        "community102.example"
                    )
                } else if (cXXUrl.contains("c105.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c105.hub.example", "www.community105.example")
                } else if (cXXUrl.contains("c108.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c108.hub.example", "community108.example")
                } else if (cXXUrl.contains("c110.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c110.hub.example", "community110.example")
                } else if (cXXUrl.contains("c111.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c111.hub.example", "community111.example")
                } else if (cXXUrl.contains("c112.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c112.hub.example", "www.community112.example")
                } else if (cXXUrl.contains("c122.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c122.hub.example",
                        "community122.example"
                    )
                } else if (cXXUrl.contains("c123.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c123.hub.example", "community123.example")
                } else if (cXXUrl.contains("c124.hub.example")) {
                    cXXUrl = cXXUrl.replace("c124.hub.example", "community124.example")
                } else if (cXXUrl.contains("c126.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c126.hub.example",
                        "community126.example"
                    )
                } else if (cXXUrl.contains("c130.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c130.hub.example", "community130.example")
                } else if (cXXUrl.contains("c132.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c132.hub.example", "community132.example")
                } else if (cXXUrl.contains("c133.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c133.hub.example", "community133.example")
                } else if (cXXUrl.contains("c138.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c138.hub.example",
                        "community138.example"
                    )
                } else if (cXXUrl.contains("c141.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c141.hub.example", "community141.example")
                } else if (cXXUrl.contains("c145.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c145.hub.example", "community145.example")
                } else if (cXXUrl.contains("c146.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c146.hub.example",
                        "community146.example"
                    )
                } else if (cXXUrl.contains("c147.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c147.hub.example",
                        "community147.example"
                    )
                } else if (cXXUrl.contains("c148.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c148.hub.example", "www.community148.example")
                } else if (cXXUrl.contains("c149.hub.example")) {
                    cXXUrl = cXXUrl.replace("c149.hub.example", "community149.example")
                } else if (cXXUrl.contains("c150.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c150.hub.example", "community150.example")
                } else if (cXXUrl.contains("c151.hub.example")) {
                    cXXUrl = cXXUrl.replace("c151.hub.example", "community151.example")
                } else if (cXXUrl.contains("c156.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c156.hub.example",
                        "community156.example"
                    )
                } else if (cXXUrl.contains("c159.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c159.hub.example",
                        "community159.example"
                    )
                } else if (cXXUrl.contains("c160.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c160.hub.example",
                        "community160.example"
                    )
                } else if (cXXUrl.contains("c161.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c161.hub.example",
                        "community161.example"
                    )
                } else if (cXXUrl.contains("c163.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c163.hub.example", "community163.example")
                } else if (cXXUrl.contains("c165.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c165.hub.example",
                        "community165.example"
                    )
                } else if (cXXUrl.contains("c166.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c166.hub.example",
                        "community166.example"
                    )
                } else if (cXXUrl.contains("c169.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c169.hub.example",
                        "community169.example"
                    )
                } else if (cXXUrl.contains("c170.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c170.hub.example", "community170.example")
                } else if (cXXUrl.contains("c183.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c183.hub.example", "community183.example")
                } else if (cXXUrl.contains("c190.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c190.hub.example", "community190.example")
                } else if (cXXUrl.contains("c193.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c193.hub.example", "community193.example")
                } else if (cXXUrl.contains("c171.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c171.hub.example", "community171.example")
                } else if (cXXUrl.contains("c172.hub.example")) {
                    cXXUrl = cXXUrl.replace("c172.hub.example", "community172.example")
                } else if (cXXUrl.contains("c173.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c173.hub.example",
                        "community173.example"
                    )
                } else if (cXXUrl.contains("c177.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c177.hub.example",
                        "community177.example"
                    )
                } else if (cXXUrl.contains("c180.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c180.hub.example", "community180.example")
                } else if (cXXUrl.contains("c181.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c181.hub.example",
                        "community181.example"
                    )
                } else if (cXXUrl.contains("c196.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c196.hub.example", "community196.example")
                } else if (cXXUrl.contains("c197.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c197.hub.example", "community197.example")
                } else if (cXXUrl.contains("c200.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c200.hub.example", "community200.example")
                } else if (cXXUrl.contains("c201.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c201.hub.example", "community201.example")
                } else if (cXXUrl.contains("c210.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c210.hub.example", "community210.example")
                } else if (cXXUrl.contains("c211.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c211.hub.example", "community211.example")
                } else if (cXXUrl.contains("c212.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c212.hub.example", "community212.example")
                } else if (cXXUrl.contains("c213.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c213.hub.example", "community213.example")
                } else if (cXXUrl.contains("c214.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c214.hub.example",
                        "community214.example"
                    )
                } else if (cXXUrl.contains("c215.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c215.hub.example",
                        "community215.example"
                    )
                } else if (cXXUrl.contains("c216.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c216.hub.example", "community216.example")
                } else if (cXXUrl.contains("c219.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c219.hub.example", "community219.example")
                } else if (cXXUrl.contains("c220.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c220.hub.example",
                        "community220.example"
                    )
                } else if (cXXUrl.contains("c221.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c221.hub.example", "community221.example")
                } else if (cXXUrl.contains("c222.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c222.hub.example", "community222.example")
                } else if (cXXUrl.contains("c225.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c225.hub.example",
                        "community225.example"
                    )
                } else if (cXXUrl.contains("c226.hub.example")) {
                    cXXUrl = cXXUrl.replace(
                        "c226.hub.example",
                        "community226.example"
                    )
                } else if (cXXUrl.contains("c227.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c227.hub.example", "www.community227.example")
                } else if (cXXUrl.contains("c231.hub.example")) {
                    cXXUrl =
                        cXXUrl.replace("c231.hub.example", "community231.example")
                } else if (cXXUrl.contains("c109.hub.example")) {
                    // Last entry in the chain, so it is reached only after every earlier pattern
                    // has failed to match. Position in the chain only changes the result for a URL
                    // that contains more than one pattern.
                    cXXUrl =  cXXUrl.replace(
                        "c109.hub.example",
                        "community109.example")
                }
            }

            // Returns the possibly rewritten string; when no branch matched, it holds the same
            // text that was passed in.
            return cXXUrl
        }
    }
}
