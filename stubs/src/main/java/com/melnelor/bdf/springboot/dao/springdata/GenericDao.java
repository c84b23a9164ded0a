// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class GenericDao {

    @PersistenceContext
    EntityManager entityManager;

    /**
     * Runs JPQL with positional parameters ?1..?n.
     */
    public List query(Class<?> entityClass, String jpql, Object[] params) {
        TypedQuery<?> query = entityManager.createQuery(jpql, entityClass);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query.getResultList();
    }
}
