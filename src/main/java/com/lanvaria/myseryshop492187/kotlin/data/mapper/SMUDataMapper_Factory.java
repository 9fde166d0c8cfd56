/*
 * Dagger factory for SMUDataMapper: create() always hands out one shared factory instance, and
 * each get() call builds a new mapper.
 */
package com.lanvaria.myseryshop492187.kotlin.data.mapper;

import dagger.internal.Factory;

public final class SMUDataMapper_Factory implements Factory<SMUDataMapper> {
  private static final SMUDataMapper_Factory INSTANCE = new SMUDataMapper_Factory();

  @Override
  public SMUDataMapper get() {
    return new SMUDataMapper();
  }

  public static Factory<SMUDataMapper> create() {
    return INSTANCE;
  }
}
