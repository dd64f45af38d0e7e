/*
 * Immutable group of a service registry, a managed resource repository and a data gateway, all set
 * once in the constructor.
 */
package com.cyleren;

public final class ServiceBundle {
    public final ServiceRegistry serviceRegistry;
    public final ManagedResourceRepository managedResourceRepository;
    public final DataGateway dataGateway;

    public ServiceBundle(ServiceRegistry serviceRegistry, ManagedResourceRepository managedResourceRepository, DataGateway dataGateway) {
        this.serviceRegistry = serviceRegistry;
        this.managedResourceRepository = managedResourceRepository;
        this.dataGateway = dataGateway;
    }
}
