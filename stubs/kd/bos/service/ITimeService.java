// Stand-in for the platform's time service interface handed to the filter builders.
package kd.bos.service;

public interface ITimeService {
}
