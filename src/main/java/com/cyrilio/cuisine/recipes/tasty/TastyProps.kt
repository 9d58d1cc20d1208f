/*
 * Outermost wrapper of the nesting pageProps, then initialFeed, then items, where each level
 * defaults to an empty instance.
 */
package com.cyrilio.cuisine.recipes.tasty

data class TastyProps(
	var pageProps: TastyPageProps = TastyPageProps()
)
