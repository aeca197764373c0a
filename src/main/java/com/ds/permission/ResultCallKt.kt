/*
 * Creates a ResultCallBuilder, applies the configuring block, and returns it.
 */
package com.ds.permission

public inline fun result(block: ResultCallBuilder.() -> Unit) :ResultCallBuilder= ResultCallBuilder().apply(block)
