/*
 * Declares Test, an empty class with no fields or methods.
 */
package com.solralio.pet_store_shop.bean

class Test
