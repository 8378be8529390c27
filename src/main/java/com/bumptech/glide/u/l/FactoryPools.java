/*
 * Wraps a pool built with a given size so that acquiring never comes back empty-handed: when the
 * wrapped pool yields null, a Factory builds a fresh instance instead. Releasing runs a Resetter
 * on the instance before handing it to the wrapped pool. Poolable instances also get their state
 * verifier called with true on release and false on acquire. create pairs Poolable types with a
 * no-op resetter, while createListPool pairs ArrayLists with a resetter that clears them.
 */
package com.bumptech.glide.u.l;

import android.util.Log;

import b.h.o.h;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
   /**
    * One shared instance serves every element type; the unchecked cast in emptyResetter holds for
    * any T because reset never touches its argument.
    */
   private static final com.bumptech.glide.u.l.FactoryPools.Resetter<Object> NO_OP_RESETTER = new com.bumptech.glide.u.l.FactoryPools.Resetter<Object>() {
      @Override
      public void reset(Object object) {
      }
   };

   private static <T extends com.bumptech.glide.u.l.FactoryPools.Poolable> b.h.o.f_2<T> build(b.h.o.f_2<T> pool, com.bumptech.glide.u.l.FactoryPools.Factory<T> factory) {
      return build(pool, factory, emptyResetter());
   }

   private static <T> b.h.o.f_2<T> build(b.h.o.f_2<T> pool, com.bumptech.glide.u.l.FactoryPools.Factory<T> factory, com.bumptech.glide.u.l.FactoryPools.Resetter<T> resetter) {
      return new FactoryPools.FactoryPool<>(pool, factory, resetter);
   }

   private static <T> com.bumptech.glide.u.l.FactoryPools.Resetter<T> emptyResetter() {
      return (com.bumptech.glide.u.l.FactoryPools.Resetter<T>) NO_OP_RESETTER;
   }

   public static <T extends com.bumptech.glide.u.l.FactoryPools.Poolable> b.h.o.f_2<T> create(int size, com.bumptech.glide.u.l.FactoryPools.Factory<T> factory) {
      return build(new h<>(size), factory);
   }

   /**
    * Defaults the pool size to 20.
    */
   public static <T> b.h.o.f_2<List<T>> createListPool() {
      return createListPool(20);
   }

   public static <T> b.h.o.f_2<List<T>> createListPool(int size) {
      Factory<List<T>> factory = new Factory<List<T>>() {
         @Override
public List<T> create() {
            return new ArrayList();
         }
      };
      Resetter<List<T>> resetter = new Resetter<List<T>>() {
         @Override
         public void reset(List<T> list) {
            // Clearing on release means the next caller of b gets an empty list, not the previous
            // user's elements.
            list.clear();
         }
      };
      return build(new h<>(size), factory, resetter);
   }

   // Creates instances on demand when the wrapped pool is empty and resets them on release.
   private static final class FactoryPool<T> implements b.h.o.f_2<T> {
      private final com.bumptech.glide.u.l.FactoryPools.Factory<T> factory;
      private final b.h.o.f_2<T> pool;
      private final com.bumptech.glide.u.l.FactoryPools.Resetter<T> resetter;

      FactoryPool(b.h.o.f_2<T> pool, com.bumptech.glide.u.l.FactoryPools.Factory<T> factory, com.bumptech.glide.u.l.FactoryPools.Resetter<T> resetter) {
         this.pool = pool;
         this.factory = factory;
         this.resetter = resetter;
      }

      @Override
      public boolean a(T instance) {
         if (instance instanceof com.bumptech.glide.u.l.FactoryPools.Poolable) {
            ((com.bumptech.glide.u.l.FactoryPools.Poolable)instance).getStateVerifier().b(true);
         }

         // The reset happens before the hand-back, so whatever the wrapped pool keeps is already
         // reset.
         this.resetter.reset(instance);
         return this.pool.a(instance);
      }

      @Override
      public T b() {
         T result;
         T instance = this.pool.b();
         // A null from the wrapped pool triggers creation through the factory, so b returns null
         // only if the factory does.
         if (instance == null) {
            instance = this.factory.create();
            // Level 2 is Log.VERBOSE, so the creation message is built only when verbose logging
            // is on for this tag.
            if (Log.isLoggable("FactoryPools", 2)) {
               StringBuilder message = new StringBuilder();
               message.append("Created new ");
               message.append(instance.getClass());
               Log.v("FactoryPools", message.toString());
            }

            result = instance;
         } else {
            result = instance;
         }

         if (result instanceof com.bumptech.glide.u.l.FactoryPools.Poolable) {
            ((com.bumptech.glide.u.l.FactoryPools.Poolable)result).getStateVerifier().b(false);
         }

         return result;
      }
   }

   public interface Factory<T> {
      T create();
   }

   public interface Poolable {
      c_2 getStateVerifier();
   }

   public interface Resetter<T> {
      void reset(T object);
   }
}
