/*
 * Builds a MultiResultCallBuilder, configures it with the block, and returns it.
 */
package com.ds.permission

public inline fun resultMultiCall(block:MultiResultCallBuilder.()->Unit):MultiResultCallBuilder= MultiResultCallBuilder().apply(block)
