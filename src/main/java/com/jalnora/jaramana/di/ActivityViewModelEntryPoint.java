package com.jalnora.jaramana.di;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Map;

/**
 * The activity-level entry point that hiltViewModel() asks for (HiltViewModelFactory.createInternal
 * takes it from the activity), over the graph's ViewModel keys and component. Hilt would generate
 * it; it is Java because its parent interface is package-private.
 */
public final class ActivityViewModelEntryPoint
    implements HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent {
  private final AppGraph graph;

  public ActivityViewModelEntryPoint(AppGraph graph) {
    this.graph = graph;
  }

  @Override
  public Map<Class<?>, Boolean> getViewModelKeys() {
    return graph.getViewModelKeys();
  }

  @Override
  public ViewModelComponentBuilder getViewModelComponentBuilder() {
    return graph.getViewModelComponentBuilder();
  }
}
